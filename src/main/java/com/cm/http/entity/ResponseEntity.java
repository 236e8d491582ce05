/*
 * Adds one typed data item and a typed data array to the base response.
 */
package com.cm.http.entity;

public class ResponseEntity<T> extends NetEntity {

    public T[] dataList;
    public T data;
}
