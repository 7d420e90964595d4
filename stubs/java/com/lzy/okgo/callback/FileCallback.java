/*
 * Stand-in for OkGo's FileCallback: a small working replacement, written from the app's calls.
 * Saves the answer's body as a file of the given name in the application's cache folder.
 */
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;

import java.io.File;

import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileName;

    public FileCallback(String destFileName) {
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        File file = new File(OkGo.getInstance().getContext().getCacheDir(), destFileName);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        }
        return file;
    }
}
