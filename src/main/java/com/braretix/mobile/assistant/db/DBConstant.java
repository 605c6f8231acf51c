/*
 * Names the SQLite tables and columns the app uses as string constants, in three groups: tables,
 * search-history columns, and house-listing columns, plus an image cache path. Interface fields
 * are implicitly public static final, so a class that implements the interface, as DBHelper does,
 * can use the names unqualified. The CREATE TABLE statements in DBHelper spell the column names
 * out literally rather than through these constants, so a renamed value here must be renamed there
 * as well, together with a DB_VERSION bump.
 */
package com.braretix.mobile.assistant.db;

public interface DBConstant {
	/**
	 * _id is the row-key name Android's cursor adapters expect; the house and search_history
	 * tables use it, while recommend_app keys on COLUMN_RECORD_ID instead.
	 */
	public final static String _ID = "_id";
	public final static String TABLE_RECOMMEND_APP = "recommend_app";
	public final static String TABLE_SEARCH_HISTORY = "search_history";
	public final static String TABLE_HOUSE = "house";
	public final static String TABLE_HAS_READ = "search_history";

	/**
	 * Each search criterion has two columns, a *_value one and a plain one, matching the paired
	 * fields of SearchHistoryBean such as searchCity and searchCityValue.
	 */
	public final static String SEARCH_CITY_VALUE = "search_city_value";
	public final static String SEARCH_DISTRICT_VALUE = "search_district_value";
	public final static String SEARCH_PRICE_VALUE = "search_price_value";
	public final static String SEARCH_ROOM_TYPE_VALUE = "search_room_type_value";
	public final static String SEARCH_HOUSE_AREA_VALUE = "search_area_value";
	public final static String SEARCH_HOUSE_TYPE_VALUE = "search_house_type_value";
	public final static String SEARCH_CITY = "search_city";
	public final static String SEARCH_DISTRICT = "search_district";
	public final static String SEARCH_PRICE = "search_price";
	public final static String SEARCH_ROOM_TYPE = "search_room_type";
	public final static String SEARCH_HOUSE_AREA = "search_area";
	public final static String SEARCH_HOUSE_TYPE = "search_house_type";
	public final static String SEARCH_TIME = "search_time";
	public final static String SEARCH_KEY_WORD = "search_key_word";
	public final static String SEARCH_TYPE = "search_type";

	/**
	 * Primary key of the recommend_app table.
	 */
	public final static String COLUMN_RECORD_ID = "record_id";

	/**
	 * Holds the listing's own id as TEXT, separate from the autoincrement _id row key.
	 */
	public final static String HOUSE_ID = "house_id"; // id
	public final static String HOUSE_TITLE = "title"; // 房屋标题
	public final static String HOUSE_CITY = "city"; // 城市
	public final static String HOUSE_DISTRICT = "district"; // 区县
	public final static String HOUSE_LOCATION = "house_location"; // 经纬度
	/**
	 * Column names need not match constant names: HOUSE_LONGTUDE is column longtude, HOUSE_AROUND
	 * is householdapp and HOUSE_RENTTYPE is isAgent, so read cursors through the constant rather
	 * than by guessing.
	 */
	public final static String HOUSE_LONGTUDE = "longtude"; // 经纬度辅
	public final static String HOUSE_AREA = "area"; // 面积
	public final static String HOUSE_DIMENSION = "dimension";
	public final static String HOUSE_SEARCHTYPE = "searchType";// 搜索类型
	public final static String HOUSE_BUYTYPE = "buyType";// 新房或二手房
	public final static String HOUSE_SINGLEPRICE = "singlePrice";// 单价
	public final static String HOUSE_TOTALPRICE = "totalPrice";// 总价
	public final static String HOUSE_PHONE = "phone";// 电话号码
	public final static String HOUSE_CONTACTS = "contacts";// 联系人
	public final static String HOUSE_PROPERTYTYPE = "propertyType";// 产权类型
	public final static String HOUSE_PROPERTYYEARS = "propertyYears";// 产权年限
	public final static String HOUSE_HOUSETYPE = "houseType";// 住宅类型
	public final static String HOUSE_DIRECTION = "direction";// 住宅朝向
	public final static String HOUSE_BUILDINGTYPE = "buildingType";// 建筑类型
	public final static String HOUSE_FITMENT = "fitment";// 装修程度
	public final static String HOUSE_DEVELOPER = "developer";// 开发商
	public final static String HOUSE_TRAFFIC = "traffic";// 交通状况
	public final static String HOUSE_AROUND = "householdapp";// 环境详情

	public final static String HOUSE_THUMBIMAGE = "thumbImage";// 图片地址(后面没加s)
	public final static String HOUSE_IMAGE_URL = "image_url";// 图片地址(后面加s)
	public final static String HOUSE_PUBLISH = "publish";// 发布日期
	public final static String HOUSE_SUBDISTRICT = "house_subdistrict";// 所属小区
	public final static String HOUSE_ISAGENT = "is_agent";//是否为经纪人
	public final static String HOUSE_LINK = "link";// 链接地址
	public final static String HOUSE_FLOOR = "floor";// 楼层
	/**
	 * SQLite gives a BIT(1) column numeric affinity, so flags written as 0 or 1 read back as
	 * integers.
	 */
	public final static String HOUSE_IS_FAVORITE = "isfavorite";// 是否是收藏的房源
	public final static String HOUSE_DESCRIPTION = "description";// 详情中的描述信息
	public final static String HOUSE_IS_CONTACT = "iscontact";// 是否联系过房源
	public final static String HOUSE_IS_RENT = "isrent";//是否出租
	public final static String HOUSE_RENTTYPE = "isAgent";// 出租方式
	public static final String HOUSE_PRICE = "price";// 租房价格
	public static final String HOUSE_SUBDISTRICT_TAG = "house_subdistrict_tag";// 小区标签
	public static final String HOUSE_SUBDISTRICT_ID = "house_subdistrict_id"; // 小区id

	public static final String HOUSE_FACILITIES = "facilities"; // 配套设施列表信息

	/**
	 * Starts and ends with a slash, so it can be joined between a root directory and a file name
	 * without adding separators.
	 */
	public final static String IMAGE_CACHE_PATH = "/lejuassistant/housepic/";
}
