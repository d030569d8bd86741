// Stand-in for the push SDK's obfuscated class a (not served by any registry): the dispatch
// call that DispatchRunnable makes. The push service is not part of this app, so it does nothing.
package com.tencent.android.tpush.service.b;

class a {
	static void a(Object first, Object second, Object third) {
	}
}
