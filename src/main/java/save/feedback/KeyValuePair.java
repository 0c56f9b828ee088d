/*
 * Holds an immutable pair of strings: a key and its value.
 */
package save.feedback;

public class KeyValuePair {
  public final String key;
  public final String value;

  public KeyValuePair(String key, String value, String extra) {
    this.key = key;
    this.value = value;
  }
}
