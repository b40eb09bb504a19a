/*
 * Single-method interface whose implementations supply a String through getText.
 */
package com.evrivo.error;

public interface StringSupplier
{
    public String getText();
}
