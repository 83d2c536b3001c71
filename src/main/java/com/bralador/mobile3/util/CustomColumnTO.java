/*
 * Holds a column setup as comma-separated field names, a default list plus named sections, and
 * checks whether a field belongs to any section.
 */
package com.bralador.mobile3.util;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("UnusedDeclaration")
public class CustomColumnTO {

    public String defaultColumns;
    public SectionTO[] sections;

    public List<String> getDefaultColumns() {
        return getColumnList(defaultColumns);
    }

    /**
     * Needs sections to be non-null; an empty array gives false, and the loop stops at the first
     * section that lists the field.
     */
    public boolean isValidColumn(String field) {
        for (SectionTO section : sections) {
            if (isValidColumnImpl(getColumnList(section.fields), field)) {
                return true;
            }
        }

        return false;
    }

    private boolean isValidColumnImpl(List<String> columnList, String field) {
        return columnList.contains(field);
    }

    /**
     * Splits on commas without trimming: "a,b" gives [a, b] but "a, b" gives [a, " b"]; null or
     * empty gives an empty list.
     */
    public static ArrayList<String> getColumnList(String fields) {
        ArrayList<String> list = Lists.newArrayList();

        if (fields != null && !fields.isEmpty()) {
            Collections.addAll(list, fields.split(","));
        }

        return list;
    }

    public static class SectionTO {
        public String name;
        public String fields;

        //this is used by mutiple serializations and should be marked transient to explicitly ignore
        public transient ArrayList<String> fieldList;

        /**
         * Built from fields on the first call and then reused, so later changes to fields are not
         * seen.
         */
        public ArrayList<String> getList() {
            if (fieldList == null) {
                fieldList = CustomColumnTO.getColumnList(fields);
            }

            return fieldList;
        }
    }
}
