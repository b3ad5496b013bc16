/*
 * Builds a string of count random letters from a to z; a count of zero or less gives an empty
 * string.
 */
package com.obvevan.ui.utils;

import java.util.Random;

public class RandomUtils {
  public static String randomLowercase(int count) {
    StringBuffer buffer = new StringBuffer();
    Random random = new Random();

    for (int i = 0; i < count; i++) {
      // nextInt(26) yields 0 to 25, and adding 97, the character code of 'a', maps that range onto
      // a to z.
      buffer.append((char) (random.nextInt(26) + 97));
    }

    return buffer.toString();
  }
}
