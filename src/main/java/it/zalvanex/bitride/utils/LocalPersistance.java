/*
 * Saves one Java-serialized object to a private file in internal storage and reads it back by
 * name. The object and everything it references must be Serializable, or the write fails with an
 * exception that is only printed.
 */
package it.zalvanex.bitride.utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LocalPersistance {
    public static void witeObjectToFile(Context context, Object object, String fileName) {

        FileOutputStream outputStream = null;
        ObjectOutputStream objectOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name; callers get no signal that a
            // write failed.
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(object);

            // sync asks the OS to push the file's data to storage before the stream is closed.
            outputStream.getFD().sync();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (objectOutputStream != null)
                objectOutputStream.close();
            } catch (IOException e) { }
        }
    }


    /**
     * Returns null when the file is missing, when reading fails, or when the stored class cannot
     * be found, so the caller must check for null and cast.
     */
    public static Object readObjectFromFile(Context context, String fileName){
        Object object = null;

        FileInputStream inputStream = null;
        ObjectInputStream objectInputStream = null;

        try {
            inputStream = context.getApplicationContext().openFileInput(fileName);
            objectInputStream = new ObjectInputStream(inputStream);
            object = objectInputStream.readObject();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the file stream beneath it, so the raw stream
            // is closed directly only when the wrapper was never built.
            if (objectInputStream != null){
                try {
                    objectInputStream.close();
                } catch (IOException e) { }
            } else if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }

        return object;
    }
}
