/*
 * Holds an owner and, when run, calls a.a with the owner's b and a fields and null.
 */
package com.tencent.android.tpush.service.b;

class DispatchRunnable implements Runnable {
	final d owner;

	DispatchRunnable(d owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		a.a(this.owner.b, this.owner.a, null);
	}
}
