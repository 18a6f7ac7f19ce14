package fendebex.framework.listener;

/**
 * 退出游戏回调，FendeBexUser只保存它
 */
public interface ExitGameCallBack
{
}
