// Stand-in for an obfuscated Anko-style toast helper: a(ctx, text) shows a short Toast.
package org.a.a;

import android.content.Context;
import android.widget.Toast;

public class b_2 {
	public static void a(Context context, CharSequence text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
