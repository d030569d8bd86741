// Stand-in for the push SDK's obfuscated class d (not served by any registry): only the two
// fields that DispatchRunnable hands on.
package com.tencent.android.tpush.service.b;

class d {
	Object a;
	Object b;
}
