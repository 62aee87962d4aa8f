// Stand-in for the multi-image-selector MultiImageSelectorFragment (obfuscated): an empty fragment, no picking.
package me.nereo.multi_image_selector;

import android.support.v4.app.Fragment;

import java.io.File;

public class a_2 extends Fragment {
	/** Host callback: single image chosen, image selected, image unselected, camera shot. */
	public interface a_3 {
		void a(String path);

		void b(String path);

		void c(String path);

		void a(File imageFile);
	}
}
