package common.text.builder.util;

import com.ObbeDex.ItemInfo;

import java.util.List;

/**
 * Small helpers for building the settings rows and message texts.
 */
public class MessageBuilder {

    public static void addItem(String name, String description, boolean checked, List list) {
        list.add(new ItemInfo(name, description, checked));
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder(text);
    }
}
