/*
 * Three constants, whose ordinal() values are 0, 1 and 2 in order.
 */
package fendebex.framework.enumtype;

public enum UserFunctionType
{
	kUserFuncTypeLogIn, kUserFuncTypeEnterPlatformCenter, kUserFuncTypeEnterForum
}
