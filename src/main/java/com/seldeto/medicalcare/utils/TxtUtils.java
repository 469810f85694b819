/*
 * Text helpers for TextView content: ToDBC maps full-width characters to half-width, and
 * autoSplitText re-wraps a TextView's current text into explicit lines that fit its inner width.
 * Continuation lines are prefixed with spaces at least as wide as the given indent string.
 */
package com.seldeto.medicalcare.utils;

import android.graphics.Paint;
import android.text.TextUtils;
import android.widget.TextView;

public class TxtUtils {

    /**
     * 全角转半角
     * @param input
     * @return
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Example: 12288 becomes 32, a space; 65281 lies in the open range above and becomes
            // 65281 − 65248 = 33.
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 根据TextView的实际宽度自动换行
     */
    public static String autoSplitText(TextView tv,String indents) {
        final String rawText = tv.getText().toString(); //原始文本
        final Paint tvPaint = tv.getPaint(); //paint，包含字体等信息
        // Inner width is the view width minus left and right padding.
        final float tvWidth = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight(); //控件可用宽度

        //将缩进处理成空格
        String indentsWidth = "";
        final float indentsNeedWidth;
        if(!TextUtils.isEmpty(indents)){
            final float indentWidth = tvPaint.measureText(indents);
            // An indent as wide as the line or wider is dropped; otherwise spaces are added until
            // their measured width reaches the indent's.
            if(indentWidth < tvWidth){
                float blankWidth = 0 ;
                while(blankWidth<indentWidth){
                    indentsWidth += " ";
                    blankWidth = tvPaint.measureText(indentsWidth);
                }
                indentsNeedWidth =  tvPaint.measureText(indentsWidth);
            }else{
                indentsNeedWidth = 0;
            }
        }else{
            indentsNeedWidth = 0;
        }

        //将字符串切割成数组
        final String[] paragraphs = rawText.replaceAll("\r","").split("\n");

        //分段落处理文字
        StringBuilder fixedText = new StringBuilder();
        for (String para : paragraphs) {
            //如果整个段落都能在一行显示,直接添加
            if (tvPaint.measureText(para) <= tvWidth) {
                fixedText.append(para);
            }
            //如果段落不能在一行内显示,则逐字添加,并在超出时插入换行符
            else {
                float lineWidth = 0;
                char[] chars = para.toCharArray();
                for (int i = 0; i != chars.length; i++) {
                    char c = chars[i];
                    // The first character of a line is always kept, even if wider than the line,
                    // so the loop cannot retry it forever.
                    final boolean lineStart = lineWidth<0.1f;
                    // Only continuation lines get the indent; a paragraph's first line does not.
                    if(lineStart && i!=0){
                        fixedText.append(indentsWidth);
                        lineWidth+=indentsNeedWidth;
                    }
                    lineWidth += tvPaint.measureText(c + "");
                    if (lineWidth <= tvWidth || lineStart) {
                        fixedText.append(c);
                    } else {
                        fixedText.append("\n");
                        // Steps back so the character that overflowed starts the next line.
                        i--;
                        lineWidth = 0;
                    }
                }
            }
            fixedText.append("\n");
        }

        //去掉最后一个换行符
        if (!rawText.endsWith("\n")) {
            fixedText.deleteCharAt(fixedText.length()-1);
        }

        return fixedText.toString();
    }
}
