package com.bun.miitmdid.c.j.b;

/**
 * Held by b_2's native side; no Java code calls a member of it.
 */
public class a_2 {
}
