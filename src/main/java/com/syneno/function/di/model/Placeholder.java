/*
 * Declares an empty public class with no fields or methods.
 */
package com.syneno.function.di.model;

public class Placeholder {



}
