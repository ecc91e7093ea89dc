/*
 * Wraps a MIDP RecordStore so that record payloads are XOR-encoded and checked on the way in and
 * out, while every other call is passed straight to the wrapped store. addRecord and setRecord
 * send data through encrypt, which appends a five-byte checksum, and getRecord verifies that
 * checksum before reversing the encoding. Both directions use the key from deriveKey. That key is
 * computed once from system properties and then cached in a static field shared by all instances,
 * so every store in the process uses the same key.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordListener;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

// Wrapper class for the RecordStore class that encrypts the record data before saving

// This class is basically a pass-through for all of the RecordStore functions, but whenever
// records are saved or loaded, the data is encrypted before saving and decrypted and
// checked against its checksum after loading

public class SecureRecordStore
{
  /**
   * Records written through this class are five bytes longer than the data callers passed in.
   */
  private RecordStore store;

  public SecureRecordStore(RecordStore rs)
  {
    this.store = rs;
  }

  public static void deleteRecordStore(String recordStoreName) throws RecordStoreException, RecordStoreNotFoundException
  {
    RecordStore.deleteRecordStore(recordStoreName);
  }

  public static String[] listRecordStores()
  {
    return RecordStore.listRecordStores();
  }

  public static SecureRecordStore openRecordStore(String recordStoreName, String vendorName, String suiteName) throws RecordStoreException, RecordStoreNotFoundException
  {
    return new SecureRecordStore(RecordStore.openRecordStore(recordStoreName, vendorName, suiteName));
  }

  public static SecureRecordStore openRecordStore(String recordStoreName, boolean createIfNecessary) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
  {
    return new SecureRecordStore(RecordStore.openRecordStore(recordStoreName, createIfNecessary));
  }

  public static SecureRecordStore openRecordStore(String recordStoreName, boolean createIfNecessary, int authmode, boolean writable) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
  {
    return new SecureRecordStore(RecordStore.openRecordStore(recordStoreName, createIfNecessary, authmode, writable));
  }

  public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreNotOpenException, javax.microedition.rms.RecordStoreException, RecordStoreFullException
  {
    byte[] encrypted_data = encrypt(data, offset, numBytes);
    return store.addRecord(encrypted_data, 0, encrypted_data.length);
  }

  public void addRecordListener(RecordListener listener)
  {
    store.addRecordListener(listener);
  }

  public void closeRecordStore() throws RecordStoreNotOpenException, javax.microedition.rms.RecordStoreException
  {
    store.closeRecordStore();
  }

  public void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, javax.microedition.rms.RecordStoreException
  {
    store.deleteRecord(recordId);
  }

  public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException
  {
    return store.enumerateRecords(filter, comparator, keepUpdated);
  }

  public long getLastModified() throws RecordStoreNotOpenException
  {
    return store.getLastModified();
  }

  public String getName() throws RecordStoreNotOpenException
  {
    return store.getName();
  }

  public int getNextRecordID() throws RecordStoreNotOpenException, javax.microedition.rms.RecordStoreException
  {
    return store.getNextRecordID();
  }

  public int getNumRecords() throws RecordStoreNotOpenException
  {
    return store.getNumRecords();
  }

  public int getRecord(int recordId, byte[] buffer, int offset) throws RecordStoreNotOpenException, InvalidRecordIDException, javax.microedition.rms.RecordStoreException
  {
    // Copies as much of the decoded record as fits after offset, so a 12-byte record read into a
    // 10-byte buffer at offset 4 yields 6 bytes. A record that fails its checksum makes getRecord
    // return null, and data.length then throws NullPointerException.
    byte[] data = getRecord(recordId);
    int amt_read = data.length;
    if(offset + amt_read > buffer.length)
    {
      amt_read = buffer.length - offset;
    }
    System.arraycopy(data,0,buffer,offset,amt_read);
    return amt_read;
  }

  public byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, javax.microedition.rms.RecordStoreException
  {
    byte[] encrypted = store.getRecord(recordId);
    // RecordStore.getRecord returns null for a record with no data, and that null is passed on
    // unchanged.
    if(encrypted != null)
    {
      byte[] k = SecureRecordStore.deriveKey();
      // Stored byte i is folded into hash[i % 5], so each checksum byte is the XOR of every fifth
      // encoded byte. The checksum covers the encoded bytes, exactly as encrypt built it.
      byte[] hash = {0, 0, 0, 0, 0};
      int i,j,len;
      // validate hash
      len = encrypted.length - 5;
      for(i=0; i<len; ++i)
      {
        hash[i%5] ^= encrypted[i];
      }
      for(i=0; i<5; ++i)
      {
        // A mismatch returns null, the same result as an empty record.
        if(encrypted[i+len] != hash[i])
        {
          return null; // invalid record
        }
      }
      // Byte i is XORed with k[0] through k[i % key length], the same sequence encrypt applied.
      // XOR undoes itself, so with a 6-byte key, byte 7 is XORed with k[0] and k[1] again.
      // Decoding happens in place in the array the store returned.
      for(i=0, len=k.length; i<encrypted.length-5; ++i)
      {
        for(j=0; j<=i%len; ++j)
        {
          encrypted[i] ^= k[j];
        }
      }
      byte[] decrypted = new byte[encrypted.length-5];
      System.arraycopy(encrypted,0,decrypted,0,decrypted.length);
      return decrypted;
    }
    return null;
  }

  public int getRecordSize(int id) throws RecordStoreNotOpenException, InvalidRecordIDException, javax.microedition.rms.RecordStoreException
  {
    int len = store.getRecordSize(id);
    // Hides the checksum bytes; a stored size of 5 or less is returned unchanged.
    return len > 5 ? len - 5 : len;
  }

  public int getSize() throws RecordStoreNotOpenException
  {
    return store.getSize();
  }

  public int getSizeAvailable() throws RecordStoreNotOpenException
  {
    return store.getSizeAvailable();
  }

  public int getVersion() throws RecordStoreNotOpenException
  {
    return store.getVersion();
  }

  public void removeRecordListener(RecordListener listener)
  {
    store.removeRecordListener(listener);
  }

  public void setMode(int authmode, boolean writable) throws javax.microedition.rms.RecordStoreException
  {
    store.setMode(authmode, writable);
  }

  public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreNotOpenException, InvalidRecordIDException, javax.microedition.rms.RecordStoreException, RecordStoreFullException
  {
    byte[] encrypted_data = encrypt(newData, offset, numBytes);
    store.setRecord(recordId, encrypted_data, 0, encrypted_data.length);
  }

  // Derives the key from device properties and caches it
  static byte[] deriveKey()
  {
    // The key is built on the first call only; later calls return the cached array even if the
    // properties change.
    if(key == null)
    {
      String[] prop_names = {
        "Platform", "microedition.platform",
        "phone.imei", "com.nokia.imei", "com.nokia.mid.imei", "com.sonyericsson.imei", "com.samsung.imei",
      };
      String prop = "";
      int i;
      // Every property that is present is appended in list order, and absent ones are skipped.
      for(i=0; i<prop_names.length; ++i)
      {
        String res = System.getProperty(prop_names[i]);
        if(res != null)
        {
          prop += res;
        }
      }
      byte[] result = { 0, 0, 0, 0, 0, 0 };
      byte[] data = prop.getBytes();
      // Each byte of the combined string is XORed into all six key bytes.
      for(i=0; i<data.length; ++i)
      {
        int j;
        for(j=0; j<result.length; ++j)
        {
          result[j] ^= data[i];
        }
      }
      key = result;
      return result;
    }
    else
    {
      return key;
    }
  }

  static byte[] key = null;

  static byte[] encrypt(byte[] data, int offset, int num_bytes)
  {
    // Payload first, then the five checksum bytes, so 12 bytes of data become a 17-byte record.
    byte[] result = new byte[num_bytes+5];
    System.arraycopy(data,offset,result,0,num_bytes);
    byte[] k = SecureRecordStore.deriveKey();
    byte[] hash = {0, 0, 0, 0, 0};
    int i,j,len;
    // The checksum is taken after each byte is encoded, which lets getRecord check the stored
    // bytes before decoding them.
    for(i=0, len=k.length; i<num_bytes; ++i)
    {
      for(j=0; j<=i%len; ++j)
      {
        result[i] ^= k[j];
      }
      hash[i%5] ^= result[i];
    }
    System.arraycopy(hash,0,result,num_bytes,hash.length);
    return result;
  }
}
