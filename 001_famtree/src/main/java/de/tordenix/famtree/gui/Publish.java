/*
 * Publication levels, each pairing a numeric key with the German label toString returns for
 * display.
 */
package de.tordenix.famtree.gui;

public enum Publish {
  
  FULL (0, "Original"), MARKED (1, "Original, markiert"), PSEUDONYM (3, "Pseudonymisiert"), ANONYM (5, "Anonymisiert"), EMPTY (9, "Leer") ;
  
  private int  key;
  private String text;
  
  private Publish(int key, String text) {
    this.key = key;
    this.text = text;
  }
  
  public static Publish get(int i) {
    for (Publish p: values()) {
      if (i == p.key) {
        return p;
      }
    }
    // Any key other than 0, 1, 3, 5 or 9, e.g. 2, yields null.
    return null;
  }
  
  public int getKey() {
    return key;
  }

  @Override
  public String toString() {
    return text;
  }
}
