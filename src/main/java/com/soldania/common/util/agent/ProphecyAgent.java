/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.soldania.common.util.agent;

public class ProphecyAgent {
}
