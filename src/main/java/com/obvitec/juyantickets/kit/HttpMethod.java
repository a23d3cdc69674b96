/*
 * Lists request kinds: POST, GET, and GET for a picture file.
 */
package com.obvitec.juyantickets.kit;

/**
 * HTTP操作
 * 
 */
public enum HttpMethod {
	Post, Get, Get_PICTURE_FILE
}
