// Stand-in for com.zhy.http.okhttp.builder.PostFormBuilder (okhttputils library): a form POST, sent
// as multipart/form-data when files were added, otherwise as application/x-www-form-urlencoded.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private Map<String, String> params;
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            body = form.build();
        } else {
            MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    multi.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            for (FileInput f : files) {
                String type = URLConnection.getFileNameMap().getContentTypeFor(f.filename);
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                // Each file is sent as a plain file body, so no upload progress is reported; the
                // library wraps the body to count the bytes sent and passes the progress to its
                // callback.
                multi.addFormDataPart(f.key, f.filename, RequestBody.create(mediaType, f.file));
            }
            body = multi.build();
        }
        return post(body);
    }

    private static class FileInput {
        final String key;
        final String filename;
        final File file;

        FileInput(String key, String filename, File file) {
            this.key = key;
            this.filename = filename;
            this.file = file;
        }
    }
}
