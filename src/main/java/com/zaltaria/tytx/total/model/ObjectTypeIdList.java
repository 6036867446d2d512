/*
 * Integer type codes for object kinds, from city and country through spots, routes and notes.
 * Codes 0 to 13 run in sequence, while Continents and MarkerGroupType sit apart at 100 and 101.
 */
package com.zaltaria.tytx.total.model;

public class ObjectTypeIdList {
    final public static int City=0;
    final public static int COUNTRY=1;
    final public static int Scene=2;
    final public static int Spot=3;
    final public static int TravelNote=4;
    final public static int SceneRecommendRoute=5;
    final public static int Digest=6;
    final public static int CityRoute=7;
    final public static int CityRouteDay=8;
    final public static int SpotReference=9;
    final public static int WebAddressQuoteCategory=10;
    final public static int DomesticTourRoute=11;//国内路线
    final public static int ForeignTourRoute=12;//国外路线
    final public static int RoutePlay=13;
    final public static int MarkerGroupType=101;
    final public static int Continents=100;
}
