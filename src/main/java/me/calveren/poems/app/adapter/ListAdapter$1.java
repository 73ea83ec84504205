/*
 * Declares an empty package-private class with no members or behavior.
 */
package me.calveren.poems.app.adapter;

class ListAdapter$1 {}
