/*
 * Declares Comment_Reply, a public class with no fields or methods.
 */
package com.zalmevik.news.pojo;

public class Comment_Reply {
}
