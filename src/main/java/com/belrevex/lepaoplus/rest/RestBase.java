/*
 * Empty base class that every REST implementation here extends; it adds no fields or methods.
 */
package com.belrevex.lepaoplus.rest;

public class RestBase {

}
