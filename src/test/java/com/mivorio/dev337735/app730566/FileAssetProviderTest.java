/*
 * Checks FileAssetProvider's answer for a gallery URI whose asset does not exist: both open paths
 * throw FileNotFoundException carrying unable_to_open_file with the URI, while a query still gives
 * one row with name and type but no size column.
 */
package com.mivorio.dev337735.app730566;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest
{
	@Test
	public void missingAssetFailsNamingTheUriAndHasNoSize() throws Exception
	{
		Uri uri = Uri.parse(GalleryTest.PROVIDER + "Gallery122701/gallery_730566_337735_122701/missing.jpg");
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The expected message is that string resource formatted with the Uri, the same text for
		// both opens.
		String message = RuntimeEnvironment.getApplication().getString(R.string.unable_to_open_file, uri);
		// Plain and typed opens go through the provider's two open methods.
		for (int typed = 0; typed < 2; typed++) {
			try {
				if (typed == 0)
					resolver.openInputStream(uri);
				else
					resolver.openTypedAssetFileDescriptor(uri, "image/*", null);
				// Reached only when no exception was thrown.
				fail("opened " + uri);
			} catch (FileNotFoundException e) {
				assertEquals(message, e.getMessage());
			}
		}
		try (Cursor row = resolver.query(uri, null, null, null, null)) {
			assertEquals(1, row.getCount());
			// -1 means the cursor has no SIZE column at all, not a size of -1.
			assertEquals(-1, row.getColumnIndex(MediaStore.MediaColumns.SIZE));
			row.moveToFirst();
			// The display name is the URI's last path segment.
			assertEquals("missing.jpg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)));
			assertEquals("image/jpeg", row.getString(row.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE)));
		}
	}
}
