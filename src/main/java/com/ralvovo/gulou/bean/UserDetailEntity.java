/*
 * Empty type with no fields or methods, so its instances carry no data.
 */
package com.ralvovo.gulou.bean;

public class UserDetailEntity {
}
