package ObriLia;

/** Stands for the HarperDB dialect's value converter, registered with ValueConverterRegistry; nothing reads it yet. */
public class HarperDbValueConverter {
}
