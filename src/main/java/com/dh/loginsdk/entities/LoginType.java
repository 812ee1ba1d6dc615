/*
 * Names the ways a login can happen; PayManager tags registration results with LoginType_Reg.
 */
package com.dh.loginsdk.entities;

public enum LoginType {
	LoginType_Common, LoginType_Reg, LoginType_Quick_Tjl, LoginType_Quick_Visitor, LoginType_Quick_History
}
