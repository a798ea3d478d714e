/*
 * Declares two file-private argument key strings.
 */
package com.lorvoria.aspot2.ui

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
