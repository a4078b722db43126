/*
 * Declares the telephone calls: ring listening, key sending, phone mode switching, telephoneOn1,
 * and set-up and tear-down through init and uninit.
 */
package app.phone.protocol;

import com.ralvivan.support.openapi.StPhone;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public interface PhoneApi {


    void setRingListener(StPhone.RingListener ringListener);//设置开始监听 输入null停止监听

    boolean telephoneOn1();

    boolean sendKey(int key)throws IOException, TimeoutException;

    boolean setPhoneMode2(boolean on)throws IOException, TimeoutException;

    boolean uninit();

    boolean init() throws IOException;

}
