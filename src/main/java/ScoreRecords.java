/*
 * Keeps up to six score and name pairs in a record store. Each record holds two writeUTF strings,
 * score first and then name. saveScore adds a record while there are fewer than six, and after
 * that replaces the lowest one. loadScores reads every record and returns rows of name and score,
 * sorted highest score first.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ScoreRecords
{
  private static String storeName = "savehighscoretret";
  
  public final void saveScore(int value, String name)
  {
    int total = 0;
    String score = value+"";
    RecordStore store = null;
    try
    {
      // true creates the store if it does not exist.
      store = RecordStore.openRecordStore(storeName, true);
      RecordEnumeration recordEnum = store.enumerateRecords(null, null, false);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
      dataOutputStream.writeUTF(score);
      dataOutputStream.writeUTF(name);
      byte[] bytes = byteArrayOutputStream.toByteArray();
      // The store keeps at most 6 records. Once full, the record with the lowest score is
      // replaced, and only by a higher score.
      int max = 6;
      int records = store.getNumRecords();
      if (records < max)
        store.addRecord(bytes, 0, bytes.length);
      else
      {
        // Store is full: overwrite the lowest record
        int lowestId = -1;
        // Starting at the new value means only a strictly lower stored score can be replaced.
        // Example: with stored scores 10 to 60, a value of 15 replaces 10, while 5 replaces
        // nothing.
        int lowest = value;
        while (recordEnum.hasNextElement())
        {
          int id = recordEnum.nextRecordId();
          // Only the first string, the score, is read and parsed.
          int stored = Integer.parseInt(new DataInputStream(new ByteArrayInputStream(store.getRecord(id))).readUTF());
          if (stored < lowest)
          {
            lowest = stored;
            lowestId = id;
          }
        }
        if (lowestId != -1)
          store.setRecord(lowestId,bytes,0,bytes.length);
      }
      
      dataOutputStream.close();
      recordEnum.destroy();
      
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      // The store is closed on failure too, so it does not stay open.
      try
      {
        store.closeRecordStore();
      }
      catch (Exception ex)
      {}
    }
  }

  /**
   * Returns null when the store is empty or when an exception comes before the array is allocated.
   */
  public final String[][] loadScores()
  {
    // Perform a full scan through the Rms then retrieve the result and return it to the user
    String[][] result = null;
    int loop = 0;
    RecordStore store = null;
    RecordEnumeration recordEnum = null;
    try
    {
      store = RecordStore.openRecordStore(storeName,true);
      recordEnum = store.enumerateRecords(null,null,false);
      int numRecords = store.getNumRecords();
      if (numRecords != 0)
        result = new String[numRecords][2];
      
      while (recordEnum.hasNextElement())
      {
        byte[] record = store.getRecord(recordEnum.nextRecordId());
        DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(record));
        String score = dataInputStream.readUTF();
        String name = dataInputStream.readUTF();
        // Rows are filled from the last index backward, so the enumeration order is reversed
        // before sorting.
        result[--numRecords][1] = score;
        result[numRecords][0] = name;
      }
      
      recordEnum.destroy();
      store.closeRecordStore();
    }
    catch (Exception e)
    {
      // The enumeration and store are released on failure too.
      try
      {
        store.closeRecordStore();
        recordEnum.destroy();
      }
      catch (Exception ex)
      {}
    }
    
    if (result != null)
    {
      result = sortScores(result);
      return result;
    }
    else return null;
  }

  /**
   * For each position, any later row with a higher score is swapped in, leaving scores in
   * descending order. Example: 30, 50, 10 becomes 50, 30, 10. A score that is not numeric throws,
   * and the list is returned as sorted up to that point.
   */
  private static String[][] sortScores(String[][] unsortedList)
  {
    String name = null;
    String score = null;
    if (unsortedList == null)
    {
      return unsortedList;
    }
    else
    {
      // Perform a sort
      try
      {
        for (int index1 = 0; index1 < unsortedList.length; index1++)
        {
          for (int index2 = index1; index2 < unsortedList.length; index2++)
          {
            int num1 = Integer.parseInt(unsortedList[index1][1]);
            int num2 = Integer.parseInt(unsortedList[index2][1]);
            if (num1 < num2)
            {
              score = unsortedList[index1][1];
              name = unsortedList[index1][0];
              unsortedList[index1][1] = unsortedList[index2][1];
              unsortedList[index1][0] = unsortedList[index2][0];
              unsortedList[index2][1] = score;
              unsortedList[index2][0] = name;
            }
          }
        }
        return unsortedList;
      }
      catch (Exception e)
      {
        return unsortedList;
      }
    }
  }
}
