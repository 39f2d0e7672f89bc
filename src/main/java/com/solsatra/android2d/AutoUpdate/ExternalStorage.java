package com.solsatra.android2d.AutoUpdate;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The device's storage roots by name. "sdCard" is the primary external storage.
 */
public class ExternalStorage
{
	public static Map<String, File> getAllStorageLocations()
	{
		Map<String, File> locations = new HashMap<String, File>();
		File sdCard = Environment.getExternalStorageDirectory();
		if (sdCard != null)
			locations.put("sdCard", sdCard);
		return locations;
	}
}
