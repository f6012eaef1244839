/*
 * Converts between string key/value pairs, IdNamePair and three entity types, and finds a pair by
 * key in a JSON list. Each conversion builds a new list and new objects and does not change its
 * input. Only two fields move across: Key maps to Id or TypeId, and Value maps to Name. Every
 * other field of a built EmployeeInfo, InterunitInfo or LinkManInfo keeps its default. The JSON
 * lookup parses with fastjson, then passes the list to the private list search.
 */
package com.ixrefen.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.ixrefen.common.Ext;
import com.ixrefen.domainbase.EntityBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class KeyValuePair extends EntityBase {
    private static final long serialVersionUID = 1L;

    /**
     * The list search compares this with equals, so a match must be exact and case-sensitive.
     */
    public String Key;
    public String Value;

    public KeyValuePair() {

    }

    public KeyValuePair(String key, String value) {
        this.Key = key;
        this.Value = value;
    }

    /**
     * Key is passed as the first IdNamePair constructor argument and Value as the second, which
     * mirrors toKeyValuePair reading Id and Name.
     */
    public static IdNamePair toIdNamePair(KeyValuePair object) {
        return new IdNamePair(object.Key, object.Value);
    }

    public static KeyValuePair toKeyValuePair(IdNamePair object) {
        return new KeyValuePair(object.Id, object.Name);
    }

    /**
     * @param list 键值对集合
     * @return 获取名称数组
     */
    public static String[] toNameArray(List<KeyValuePair> list) {
        // Keeps list order and takes only each Value, so [(1,A),(2,B)] yields {A,B}. The list must
        // be non-null because size() is called without a check.
        int len = list.size();
        String[] names = new String[len];
        for (int i = 0; i < len; i++)
            names[i] = list.get(i).Value;
        return names;
    }

    public static List<KeyValuePair> toKeyValueList(List<IdNamePair> list) {
        // Returns a LinkedList, which stays empty when the input fails Ext.isValid.
        // toKeyValueArray does the same mapping into an ArrayList.
        List<KeyValuePair> result = new LinkedList<KeyValuePair>();
        if (Ext.isValid(list)) {
            for (IdNamePair obj : list)
                result.add(new KeyValuePair(obj.Id, obj.Name));
        }
        return result;
    }

    public static List<IdNamePair> toIdNameList(List<KeyValuePair> list) {
        // Reverse of toKeyValueList: Key becomes the first IdNamePair argument and Value the
        // second.
        List<IdNamePair> result = new LinkedList<IdNamePair>();
        if (Ext.isValid(list)) {
            for (KeyValuePair obj : list)
                result.add(new IdNamePair(obj.Key, obj.Value));
        }
        return result;
    }

    public static List<KeyValuePair> toKeyValueList(String idString) {
        List<KeyValuePair> result = new LinkedList<KeyValuePair>();
        // Each comma-separated token becomes both Key and Value. String.split drops trailing empty
        // tokens, so "a,b," gives (a,a) and (b,b). idString must be non-null.
        String[] arr = idString.split(",");
        for (int i = 0; i < arr.length; i++) {
            result.add(new KeyValuePair(arr[i], arr[i]));
        }
        return result;
    }

    public static ArrayList<KeyValuePair> toKeyValueArray(List<IdNamePair> list) {
        ArrayList<KeyValuePair> result = new ArrayList<KeyValuePair>();
        if (Ext.isValid(list)) {
            for (IdNamePair obj : list)
                result.add(new KeyValuePair(obj.Id, obj.Name));
        }
        return result;
    }

    public static ArrayList<IdNamePair> toIdNameArray(List<KeyValuePair> list) {
        // ArrayList counterpart of toIdNameList.
        ArrayList<IdNamePair> result = new ArrayList<IdNamePair>();
        if (Ext.isValid(list)) {
            for (KeyValuePair obj : list)
                result.add(new IdNamePair(obj.Key, obj.Value));
        }
        return result;
    }

    /**
     * 根据Key找到对象
     */
    public static KeyValuePair find(String jsonSrc, String key) {
        KeyValuePair info = null;
        // When jsonSrc fails Ext.isNotNullOrEmpty, nothing is parsed and null is returned.
        // Otherwise the text must be a JSON array of objects with Key and Value members. The
        // anonymous TypeReference keeps the generic element type for fastjson.
        if (Ext.isNotNullOrEmpty(jsonSrc)) {
            List<KeyValuePair> configData = JSON.parseObject(jsonSrc, new TypeReference<List<KeyValuePair>>() {
            });
            info = find(configData, key);
        }
        return info;
    }

    /**
     * 根据Key找到对象
     */
    private static KeyValuePair find(List<KeyValuePair> list, String key) {
        if (Ext.isValid(list)) {
            // A linear scan that returns the first pair whose Key equals key, so with duplicate
            // keys the earliest wins. A null key matches nothing, and the result is null when
            // nothing matches.
            for (KeyValuePair item : list) {
                if (item.Key.equals(key)) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * 将List<KeyValuePair>转换成ArrayList<EmployeeInfo>基类
     */
    public static ArrayList<EmployeeInfo> toEmployeeList(
            List<KeyValuePair> list) {
        ArrayList<EmployeeInfo> result = new ArrayList<EmployeeInfo>();
        // The entity conversions below share one pattern: Key to TypeId and Value to Name, or the
        // reverse, kept in list order. Each returns an empty ArrayList when the input fails
        // Ext.isNotNullOrEmpty.
        if (Ext.isNotNullOrEmpty(list)) {
            for (KeyValuePair item : list) {
                EmployeeInfo obj = new EmployeeInfo();
                obj.TypeId = item.Key;
                obj.Name = item.Value;
                result.add(obj);
            }
        }
        return result;

    }

    /**
     * 将List<EmployeeInfo>转换成ArrayList<KeyValuePair>
     */
    public static ArrayList<KeyValuePair> toListByEmployee(
            List<EmployeeInfo> list) {
        // Inverse of toEmployeeList; only TypeId and Name are read, so other EmployeeInfo data is
        // dropped.
        ArrayList<KeyValuePair> result = new ArrayList<KeyValuePair>();
        if (Ext.isNotNullOrEmpty(list)) {
            for (EmployeeInfo item : list) {
                KeyValuePair obj = new KeyValuePair();
                obj.Key = item.TypeId;
                obj.Value = item.Name;
                result.add(obj);
            }
        }
        return result;

    }

    /**
     * 将List<KeyValuePair>转换成ArrayList<InterunitInfo>
     */
    public static ArrayList<InterunitInfo> toInterunitList(
            List<KeyValuePair> list) {
        ArrayList<InterunitInfo> result = new ArrayList<InterunitInfo>();
        if (Ext.isNotNullOrEmpty(list)) {
            for (KeyValuePair item : list) {
                InterunitInfo obj = new InterunitInfo();
                obj.TypeId = item.Key;
                obj.Name = item.Value;
                result.add(obj);
            }
        }
        return result;

    }

    /**
     * 将List<InterunitInfo>转换成ArrayList<KeyValuePair>
     */
    public static ArrayList<KeyValuePair> toListByInterunit(
            List<InterunitInfo> list) {
        // Inverse of toInterunitList, with the same loss of other fields.
        ArrayList<KeyValuePair> result = new ArrayList<KeyValuePair>();
        if (Ext.isNotNullOrEmpty(list)) {
            for (InterunitInfo item : list) {
                KeyValuePair obj = new KeyValuePair();
                obj.Key = item.TypeId;
                obj.Value = item.Name;
                result.add(obj);
            }
        }
        return result;

    }

    /**
     * 将List<KeyValuePair>转换成ArrayList<LinkManInfo>
     */
    public static ArrayList<LinkManInfo> toLinkmanList(
            List<KeyValuePair> list) {
        ArrayList<LinkManInfo> result = new ArrayList<LinkManInfo>();
        if (Ext.isNotNullOrEmpty(list)) {
            for (KeyValuePair item : list) {
                LinkManInfo obj = new LinkManInfo();
                obj.TypeId = item.Key;
                obj.Name = item.Value;
                result.add(obj);
            }
        }
        return result;

    }

    /**
     * 将List<LinkManInfo>转换成ArrayList<KeyValuePair>
     */
    public static ArrayList<KeyValuePair> toListByLinkman(
            List<LinkManInfo> list) {
        // Inverse of toLinkmanList, with the same loss of other fields.
        ArrayList<KeyValuePair> result = new ArrayList<KeyValuePair>();
        if (Ext.isNotNullOrEmpty(list)) {
            for (LinkManInfo item : list) {
                KeyValuePair obj = new KeyValuePair();
                obj.Key = item.TypeId;
                obj.Value = item.Name;
                result.add(obj);
            }
        }
        return result;

    }
}
