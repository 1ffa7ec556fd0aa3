/*
 * Declares an empty class with no state and no methods.
 */
package com.belrevex.lepaoplus.mediator;

public class IntegralMediator {

}
