package com.bralador.mobile.api.util;

import com.bralador.mobile.api.model.OrderStatusListDO;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads the order statuses of the DIGS orders service: either a JSON array of statuses or an
 * object holding them under "orderStatusList" (or "orders"), with the fields of
 * OrderStatusListDO.StatusDO and dates as "yyyy-MM-dd HH:mm:ss". Each status, and each of its
 * related orders, is marked as a flatten order, which is cancelled through the same service.
 */
public class OrderStatusDeserializer implements JsonDeserializer<OrderStatusListDO>
{
    private static final Gson plainGson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    @Override
    public OrderStatusListDO deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException
    {
        OrderStatusListDO list = new OrderStatusListDO();
        JsonArray array = null;
        if (json.isJsonArray())
        {
            array = json.getAsJsonArray();
        }
        else if (json.isJsonObject())
        {
            JsonObject object = json.getAsJsonObject();
            if (object.has("orderStatusList") && object.get("orderStatusList").isJsonArray())
            {
                array = object.getAsJsonArray("orderStatusList");
            }
            else if (object.has("orders") && object.get("orders").isJsonArray())
            {
                array = object.getAsJsonArray("orders");
            }
        }
        if (array != null)
        {
            for (JsonElement element : array)
            {
                OrderStatusListDO.StatusDO status = plainGson.fromJson(element, OrderStatusListDO.StatusDO.class);
                markFlatten(status);
                list.orderStatusList.add(status);
            }
        }
        return list;
    }

    private static void markFlatten(OrderStatusListDO.StatusDO status)
    {
        status.flatten = true;
        if (status.relatedOrders != null)
        {
            for (OrderStatusListDO.StatusDO related : status.relatedOrders)
            {
                markFlatten(related);
            }
        }
    }
}
