package unnamed;

/**
 * A sticker package: the same wire fields as a custom emotion package (EmotionPackageInfo). offset is
 * its status, limit its DictionaryExtras mask, intValue its place in the list.
 */
public class EmotionPackageDetail extends EmotionPackageInfo {
}
