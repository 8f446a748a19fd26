/*
 * Copies label strings onto text views in order, so view i gets key i.
 */
package cn.mellerex.waiqin.android.modularcustomer.uitls;

import android.widget.TextView;

import java.util.List;

/**
 * Description：根据赋值tab数量和赋值文本数量去最小值，循环赋值，例如：自定义：0
 */
public class ModularCustomerUtils {
    public static void initUserdefindTyple(List<TextView> dataList , String [] keys){
        int typleCount = dataList.size();
        int keyCount = keys.length;
        // Using the smaller count prevents index errors: with 3 views and 5 keys, only the first 3
        // keys are shown, and any extra views keep their old text.
        int min = Math.min(typleCount,keyCount);
        for (int i = 0; i< min; i++){
            TextView textView = dataList.get(i);
            textView.setText(keys[i]);
        }


    }
}
