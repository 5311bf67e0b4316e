package com.velnerel.network;

import com.velnerel.util.UIUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Loads a page of data: from the JSON saved on the device by an earlier request when there is one,
 * otherwise from the server. Subclasses name the cache (getKey), parse the JSON and ask the server.
 */
public abstract class BaseProtocol<T> {

    public T load(int index) {
        String json = loadLocal(index);
        if (json != null) {
            return parseJson(json);
        }
        return getDataFromNet(index);
    }

    private File getCacheFile(int index) {
        return new File(UIUtils.getContext().getCacheDir(), getKey() + index);
    }

    private String loadLocal(int index) {
        File file = getCacheFile(index);
        if (!file.exists()) {
            return null;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader(file));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把json数据写到本地文件
     */
    protected void write2Local(int index, String json) throws IOException {
        FileWriter writer = new FileWriter(getCacheFile(index));
        writer.write(json);
        writer.close();
    }

    protected abstract T parseJson(String result);

    protected abstract String getKey();

    protected abstract T getDataFromNet(int index);
}
