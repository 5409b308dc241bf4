/*
 * Has the same fields and getters as CreatedByDTO, under another type name.
 */
package com.jalsalio.gson.dto;

public class Creator extends CreatedByDTO {
}
