package com.dorrolin.shihun.update;

/**
 * Moves the update bar one step at a time from spro to epro over sec seconds, through
 * UpdateEngineActivity.NotifyStep, while the engine works on a step it gives no progress for.
 * setEpro(-1) stops it.
 */
public class ProRunnable implements Runnable {
	private volatile int m_spro = 0;
	private volatile int m_epro = 0;
	private volatile int m_sec = 0;

	public void setSpro(int spro) {
		m_spro = spro;
	}

	public void setEpro(int epro) {
		m_epro = epro;
	}

	public void setSec(int sec) {
		m_sec = sec;
	}

	@Override
	public void run() {
		int steps = m_epro - m_spro;
		if (steps <= 0)
			return;
		long pause = m_sec * 1000L / steps;
		for (int pro = m_spro + 1; pro <= m_epro; pro++) {
			try {
				Thread.sleep(pause);
			} catch (InterruptedException e) {
				return;
			}
			if (m_epro < 0)
				return;
			UpdateEngineActivity.NotifyStep(pro);
		}
	}
}
