// Stand-in for the app vendor's JSON helper com.json.util.JsonUtils: the same toJson as com.common.json.JsonUtils.
package com.json.util;

public class JsonUtils extends com.common.json.JsonUtils {
}
