/*
 * Declares an empty final class with no fields or methods.
 */
package com.jalsalio.mvvm.comments;

public final class CommentConstants {
}
