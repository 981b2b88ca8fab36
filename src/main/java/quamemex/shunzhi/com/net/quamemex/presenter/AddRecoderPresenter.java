/*
 * Keeps the image list behind an add-picture grid up to date, where an empty string at the end is
 * the placeholder slot that shows the add control. Entries starting with "http" count as uploaded
 * and any other non-empty entry counts as a local path. Callers pass the same mutable list, and
 * each method edits it in place by removing empty entries, merging local or uploaded paths, and
 * re-appending the placeholder. Outside the edit case, the placeholder is appended only while the
 * list holds fewer than 9 entries.
 */
package quamemex.shunzhi.com.net.quamemex.presenter;

import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;

//新增记录页面的presenter
public class AddRecoderPresenter {
    /*
         * 判断图片是否全部上传
         * */
    public boolean imgIsUpload(List<String> imgList) {
        boolean isUpload = true;
        // A list holding only the placeholder counts as fully uploaded with nothing to check.
        if (imgList.size() == 1 && imgList.get(0).equals("")) {//只有空占位符时视为已上传
        } else {
            // The trailing placeholder is removed from the caller's list itself, so after this
            // check the list no longer ends with "".
            if (imgList.get(imgList.size() - 1).equals("")) {
                imgList.remove(imgList.size() - 1);
            }
            for (String path : imgList) {
                // A single entry that is not a URL is enough to report false.
                if (!path.startsWith("http")) {
                    isUpload = false;
                    break;
                }
            }
        }
        return isUpload;
    }

    /*
     *新增网络图片,本地路径按原位置换成上传后的地址,操作完成后,手动在末尾添加一个空字符串。
     * 防止点击关闭按钮时不显示添加图片的控件
     * */
    public void addUploadImgs(JSONArray data, List<String> imgList) {
        try {
            ListIterator<String> iterator = imgList.listIterator();
            int i = 0;
            while (iterator.hasNext()) {
                String item = iterator.next().trim();
                // Empty slots and .mp4 entries are dropped, so they do not use up an index in
                // data.
                if (TextUtils.isEmpty(item) || item.contains(".mp4")) {//移除空字符串和视频
                    iterator.remove();
                } else if (!item.startsWith("http")) {//本地路径换成上传后的地址
                    iterator.set(data.optString(i++).trim());
                }
            }
            if (imgList.size() < 9) {//末尾添加空字符串，用于显示添加图片控件
                imgList.add("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     *新增本地图片,操作完成后,手动在末尾添加一个空字符串。
     * 防止点击关闭按钮时不显示添加图片的控件
     * */
    public void addImgs(List<String> add, List<String> imgLists) {
        try {
            Iterator<String> iterator = imgLists.iterator();
            while (iterator.hasNext()) {
                String item = iterator.next();
                // Old placeholders are removed before new paths are appended, so the single
                // placeholder added below ends up last.
                if (TextUtils.isEmpty(item)) {
                    iterator.remove();
                }
            }
            for (int i = 0; i < add.size(); i++) {
                imgLists.add(add.get(i).trim());
            }
            if (imgLists.size() < 9) {//添加空字符串，防止不显示添加图片标签
                imgLists.add("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
     * 点击关闭按钮后，刷新图片控件展示
     * */
    public void refreshImgs(List<String> list, int fill) {
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (TextUtils.isEmpty(item)) {
                iterator.remove();
            }
        }
        // With fill 1, a placeholder is added only to an empty list. Any other fill value adds one
        // whenever fewer than 9 entries remain.
        if (fill != 1 && list.size() < 9) {
            list.add("");
        } else if (fill == 1 && list.size() == 0) {
            list.add("");
        }
    }

    /*
     * 编辑情况下，点击关闭按钮时，刷新源数据
     * */
    public void addEditImgList(List<String> editImgList, String deletedPath) {
        // The deleted path goes back into the edit source list only once. Empty entries are then
        // removed and one placeholder is always appended, with no 9-entry limit.
        if (!editImgList.contains(deletedPath)) {
            editImgList.add(deletedPath.trim());
        }
        Iterator<String> iterator = editImgList.iterator();
        while (iterator.hasNext()) {
            String item = iterator.next();
            if (TextUtils.isEmpty(item)) {
                iterator.remove();
            }
        }
        editImgList.add("");
    }

    /*
     * 编辑页面添加图片视频，刷新源数据
     * */
    public void addUploadVideos(JSONArray data, List<String> imgLists) {
        // The list is emptied and rebuilt from data in server order, and .mp4 URLs are skipped.
        Iterator<String> iterator = imgLists.iterator();
        while (iterator.hasNext()) {
            iterator.remove();
        }
        int len = data.length();
        for (int i = 0; i < len; i++) {
            String url = data.optString(i);
            if (!url.contains(".mp4")) {
                imgLists.add(url);
            }
        }
    }

    /*
    * 判断是否缺少上传或下载，当缺少上传或者下载时就不能再删除元素了
    * */
    public boolean canDelete(List<String> imgLists) {
        boolean canDelete = true;
        for (String item : imgLists) {
            // Uploaded URLs and empty placeholders are allowed. Any local path blocks deletion.
            if (item.trim().startsWith("http") || TextUtils.isEmpty(item)) {

            } else {
                canDelete = false;
                break;
            }

        }
        return canDelete;
    }
}
