package com.bralador.mobile.util;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.HashSet;
import java.util.Set;

/**
 * This class helps craft how the ExpandableListView works with a list.
 */
public class ExpandableListHelper {
    
    /**
     * Expands the groups of the list whose ids are contained in {@code ids}.
     * @param ids -    Set of ids to compare to the list
     */
    public static void applyExpandedGroupIds(ExpandableListView list, Set<Long> ids){
        // A null or empty input does nothing.
        if(list == null||ids == null||ids.isEmpty()){
            return;
        }
        
        // loop through the ids if OUR AND their lists aren't empty
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        if(adapter != null){
            int count = adapter.getGroupCount();
            
            if(count > 0){
                for(int i = 0;i < count;i++){
                    // The long group id is boxed, so contains matches by value. Groups not in ids
                    // are left as they are, not collapsed.
                    if(ids.contains(adapter.getGroupId(i))){
                        list.expandGroup(i);
                    }
                }
            }
        }
    }
    
    /** 
     * Converts the {@code primitive long[] array} to {@link java.util.Set<Long>}.
     * This would consume more space as the primitives need to be converted to Longs.
     * @param ids
     */
    public static Set<Long> convertToSet(long[] ids){
        Set<Long> set = new HashSet<Long>();
        // A null array throws NullPointerException on length. Duplicate ids collapse into one
        // entry.
        if(ids.length > 0){
            // loop through the expanded group ids and put in set
            for(int i = 0;i < ids.length;i++){
                set.add(ids[i]);
            }
        }
        
        return set;
    }
    
    /**
     * Converts {@link java.util.Set} of longs to {@code long[]} for placing it into the bundle.
     * @param ids - set of longs
     * @return array holding the longs of the set
     */
    public static long[] convertToArray(Set<Long> ids){
        // The array order follows the set's iteration order, which HashSet does not define. A null
        // element throws on unboxing.
        long[] id = new long[ids.size()];
        if(id.length > 0){
            // loop through the expanded group ids and put in array
            int ii = 0;
            for(long l : ids){
                id[ii] = l;
                ii++;
            }
        }
        
        return id;
    }
}
