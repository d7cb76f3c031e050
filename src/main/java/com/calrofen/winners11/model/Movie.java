/*
 * An empty type; the activities hand the adapters an empty list of it.
 */
package com.calrofen.winners11.model;

public class Movie {
}
