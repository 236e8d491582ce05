/*
 * Empty common base type that the network entity classes extend.
 */
package com.cm.http.entity;

public class Entity {

}
