package app.onu;

import com.ralvivan.support.openapi.onu.bean.AreaCodeInfo;
import com.ralvivan.support.openapi.onu.bean.Tr069Config;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * <p>各区域零配置注册用的TR069 WAN模板和ACS配置</p>
 * 取值来自 onu_profile.properties（与本类同目录），键的前缀为区域名（AreaCode的常量名）。
 */
public final class ProfileFactory {

    private static final String PROFILE = "onu_profile.properties";

    private ProfileFactory() {
    }

    /**
     * 区域的TR069 WAN
     */
    public static Wan getWanConfig(AreaCodeInfo areaCodeInfo) {
        Properties profile = load();
        Wan wan = new Wan();
        wan.setServiceModel(Wan.ServiceModel.TR069);
        wan.setNetModel(Wan.NetModel.valueOf(value(profile, areaCodeInfo, "wan.netModel")));
        wan.setVlanModel(Wan.VlanModel.valueOf(value(profile, areaCodeInfo, "wan.vlanModel")));
        if (wan.getVlanModel() == Wan.VlanModel.TAG) {
            wan.setVlanID(Integer.parseInt(value(profile, areaCodeInfo, "wan.vlanID")));
        }
        return wan;
    }

    /**
     * 区域的ACS地址、账号和连接请求账号
     */
    public static Tr069Config getTr069Config(AreaCodeInfo areaCodeInfo) {
        Properties profile = load();
        return new Tr069Config(value(profile, areaCodeInfo, "acs.url"), value(profile, areaCodeInfo, "acs.user"),
                value(profile, areaCodeInfo, "acs.password"), value(profile, areaCodeInfo, "request.user"),
                value(profile, areaCodeInfo, "request.password"));
    }

    private static Properties load() {
        Properties profile = new Properties();
        try (InputStream in = ProfileFactory.class.getResourceAsStream(PROFILE)) {
            profile.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(PROFILE, e);
        }
        return profile;
    }

    private static String value(Properties profile, AreaCodeInfo areaCodeInfo, String key) {
        String name = areaCodeInfo.getAreaCode().name() + "." + key;
        String value = profile.getProperty(name, "").trim();
        if (value.isEmpty()) {
            throw new IllegalStateException(PROFILE + " 未填写 " + name);
        }
        return value;
    }
}
