/*
 * Stand-in for the constants of the Coocaa TV pay SDK (com.coocaa.ccapi.ApiDefData), which no
 * package registry serves. Only the constants the app reads; the app treats status 0 as paid.
 */
package com.coocaa.ccapi;

public class ApiDefData {

	public static final int PAYSUCCESS = 0;
	public static final int PAYFAILED = 1;
}
