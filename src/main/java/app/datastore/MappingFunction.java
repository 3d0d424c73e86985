/*
 * One Function1 whose behaviour is chosen by kind. Kind 0 turns a File into a FilePath of its
 * canonical absolute path. Kind 1 maps a Context to an empty list. Kind 2 renders a preferences
 * entry as an indented "name = value" line. Any other kind passes a coroutine element through only
 * if it is a JobElement, and otherwise returns null.
 */
package app.datastore;

import android.content.Context;

import kotlin.collections.EmptyList;
import context.CoroutineElement;
import jobs.JobElement;
import androidx.datastore.preferences.core.Preferences;

import java.io.File;
import java.util.Map;

import kotlin.jvm.functions.Function1;

public final class MappingFunction implements Function1 {
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object any) {
        try {
            switch (kind) {
                case 0: {
                    File file = (File) any;
                    // getClass is used as a null check here: a null argument throws
                    // NullPointerException before any work is done.
                    file.getClass();
                    String absolutePath = file.getCanonicalFile().getAbsolutePath();
                    absolutePath.getClass();
                    return new FilePath(absolutePath);
                }

                case 1:
                    ((Context) any).getClass();
                    return EmptyList.INSTANCE;

                case 2: {
                    Map.Entry entry = (Map.Entry) any;
                    entry.getClass();
                    Object obj = entry.getValue();
                    String valueText;
                    // Byte arrays are listed element by element, so {1, -2} becomes "[1, -2]",
                    // instead of the type-and-hash text that String.valueOf gives for arrays.
                    if (obj instanceof byte[]) {
                        byte[] bytes = (byte[]) obj;
                        StringBuilder builder = new StringBuilder();
                        builder.append("[");
                        int count = 0;
                        for (byte element : bytes) {
                            if (++count > 1) {
                                builder.append(", ");
                            }
                            builder.append(element);
                        }
                        builder.append("]");
                        valueText = builder.toString();
                    } else {
                        valueText = String.valueOf(entry.getValue());
                    }

                    // For a key named count with value 3 this returns "  count = 3", with two
                    // leading spaces.
                    return "  " + ((Preferences.Key) entry.getKey()).getName() + " = " + valueText;
                }

                default:
                    CoroutineElement element = (CoroutineElement) any;
                    if (element instanceof JobElement) {
                        return element;
                    } else {
                        return null;
                    }

            }

        } catch (Throwable error) {
            throw rethrow(error);
        }
    }

    /**
     * The generic throw lets checked exceptions, such as IOException from getCanonicalFile, leave
     * invoke undeclared and unwrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable capture) throws T {
        throw (T) capture;
    }

}
