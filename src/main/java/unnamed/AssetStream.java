/*
 * Opens files from the Android assets of the emulator's current activity and wraps each one in an
 * AssetStream that is tracked in a shared list, kept in opening order, and in a map keyed by asset
 * path. Closing a stream removes it from both collections, which is how reopening a path or going
 * past ten open streams evicts an older stream. Failures return null instead of throwing.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Vector;

import org.microemu.android.MicroEmulatorActivity;

// Opens resources from the assets folder
public class AssetStream extends DataInputStream
{
	InputStream is;
	String name;
  /**
   * Open streams in opening order, so element 0 is the oldest; shared by every instance.
   */
  static Vector<InputStream> files = new Vector<InputStream>();
  static HashMap<String,InputStream> maps = new HashMap<String,InputStream>();

	public AssetStream(String name, InputStream is)
	{
		super(is);
		this.is = is;
		this.name = name;
	}

	// Reopening a file closes its previous stream; when more than ten streams are open, the oldest one is closed
	public static InputStream openAsset(Object name, String res) throws Exception
	{
		Context context = MicroEmulatorActivity.instance.get();
		if(context != null)
		{
			try
			{
				// Only one leading slash is stripped, so "/a.png" and "a.png" open and replace the
				// same map entry.
				if(res.startsWith("/"))
				{
					res = res.substring(1);
				}
				if(maps.containsKey(res))
				{
          Log.i("AndroidResource", "autoclose: "+res);
					maps.get(res).close();
        }
				InputStream input = context.getResources().getAssets().open(res);
				Log.i("AndroidResource", res);
				if(input != null)
				{
          AssetStream stream = new AssetStream(res, input);
          files.add(stream);
					maps.put(res, stream);
					// After the eleventh add, closing element 0 runs close, which removes it from
					// the list and brings the count back to ten.
					if(files.size() > 10)
					{
            Log.i("AndroidResource", "autoclose: "+res);
            files.elementAt(0).close();
          }
					return stream;
				}
        else
          Log.e("AndroidResource", "cannot open file: "+res);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public void close() throws IOException
	{
    files.remove(this);
    maps.remove(this.name);
    super.close();
		is.close();
	}
}
