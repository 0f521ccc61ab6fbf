/*
 * Keeps a persistent first-in, first-out queue of Serializable objects on disk, one file per
 * QueueType in the app's internal files directory, using Tape's QueueFile. Objects are turned into
 * bytes with Java serialization through SerializationUtils when added, and turned back into
 * objects when read. A consumer reads the head with getFirstObject and drops it with
 * removeFirstObject, so an entry stays queued until it is removed on purpose. I/O errors are
 * logged with Timber and swallowed. If the file could not be opened, queueFile stays null and
 * every method only logs and returns 0, null or nothing.
 */
package it.zalvanex.bikesdk;

import android.content.Context;

import com.squareup.tape.QueueFile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

import timber.log.Timber;

public class QueueManager {
    private static final String CACHE_FILE_NAME_PREFIX = "queue_";

    private QueueFile queueFile;

    public QueueManager(Context context, QueueType type) {
        // For GPS_POSITION the file is "queue_gps_positions" under getFilesDir().
        File file = new File(context.getFilesDir(), CACHE_FILE_NAME_PREFIX + type.getFileSuffix());
        try {
            // QueueFile opens an existing file if there is one, so queued entries survive app
            // restarts.
            this.queueFile = new QueueFile(file);
        } catch (IOException e) {
            Timber.e("Errore durante la creazione del file di queue %s", e.getLocalizedMessage());
        }
    }

    public void add(Serializable object) {
        if (queueFile != null) {
            try {
                // SerializationUtils throws its unchecked SerializationException if the object
                // graph cannot be serialized; only IOException is caught here.
                queueFile.add(SerializationUtils.serialize(object));
            } catch (IOException e) {
                Timber.e("Impossibile aggiungere l'oggetto: errore durante l'inserimento dell'oggetto nella coda");
            }
        } else {
            Timber.e("Impossibile aggiungere l'oggetto: la coda non è inizializzata, dev'esserci stato un errore nella creazione del file");
        }
    }

    public int count() {
        int value = 0;

        if (queueFile != null) {
            // Number of queued elements, not bytes.
            value = queueFile.size();
        } else {
            Timber.e("Impossibile contare la cache: la coda non è inizializzata, dev'esserci stato un errore nella creazione del file");
        }

        return value;
    }

    public Object getFirstObject() {
        if (queueFile != null) {
            try {
                // peek leaves the head in place and returns null when the queue is empty.
                byte[] data = queueFile.peek();
                // Returns a plain Object; the caller casts it back to the type it added to this
                // queue.
                return data != null ? SerializationUtils.deserialize(data) : null;
            } catch (IOException e) {
                Timber.e("Impossibile recuperare il primo oggetto: errore durante la lettura del primo elemento della coda");
            }
        } else {
            Timber.e("Impossibile recuperare il primo oggetto: la coda non è inizializzata, dev'esserci stato un errore nella creazione del file");
        }

        return null;
    }

    public void removeFirstObject() {
        if (queueFile != null) {
            try {
                queueFile.remove();
            } catch (IOException e) {
                Timber.e("Impossibile recuperare il primo oggetto: errore durante la lettura del primo elemento della coda");
            }
        } else {
            Timber.e("Impossibile eliminare il primo oggetto: la coda non è inizializzata, dev'esserci stato un errore nella creazione del file");
        }
    }


    /**
     * Each type maps to its own file suffix, so the queues are stored and drained independently.
     */
    public enum QueueType {
        GPS_POSITION("gps_positions"),
        WRONG_PIN("wrong_pins"),
        KM_UPDATES("km_updates"),
        EMAIL("emails");

        private String fileSuffix;

        QueueType(String suffix) {
            this.fileSuffix = suffix;
        }

        public String getFileSuffix() {
            return fileSuffix;
        }
    }
}
