/*
 * Callback that receives the InputObject whose text range was tapped.
 */
package cn.quavero.cubinote.multiactiontextview;

/**
 * 文本点击事件
 */
public interface MultiActionTextviewClickListener {

    void onTextClick(InputObject inputObject);

}
