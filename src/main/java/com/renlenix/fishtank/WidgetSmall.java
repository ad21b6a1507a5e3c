/*
 * Small widget provider that relies entirely on the WidgetBase callbacks.
 */
package com.renlenix.fishtank;

public class WidgetSmall extends WidgetBase { }
