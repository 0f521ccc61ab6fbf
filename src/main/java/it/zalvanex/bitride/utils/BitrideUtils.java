package it.zalvanex.bitride.utils;

import java.util.ArrayList;
import java.util.Collection;

public class BitrideUtils {

    /**
     * Method used to concatenate 2 objects arrays.
     *
     * @param array1 the first array to concatenate
     * @param array2 the second array to concatenate
     * @return the concatenated array
     */
    public static Object[] concatenate(Object[] array1, Object[] array2){

        // Capacity is the combined length. Both arrays must be non-null. The result holds array1's
        // elements then array2's, typed Object[].
        Collection<Object> col = new ArrayList<>(array1.length + array2.length);
        for(Object s:array1){
            col.add(s);
        }
        for(Object s:array2){
            col.add(s);
        }
        return col.toArray();
    }
}
