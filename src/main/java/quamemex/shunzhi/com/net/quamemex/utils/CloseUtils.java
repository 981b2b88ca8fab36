/*
 * Closes any number of Closeables in argument order, skipping nulls. An IOException from one close
 * is printed and the loop goes on to the next.
 */
package quamemex.shunzhi.com.net.quamemex.utils;

import java.io.Closeable;
import java.io.IOException;

public class CloseUtils {

    /**
     * 关闭流, null 跳过, 异常忽略
     */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
