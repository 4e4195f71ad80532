// Stand-in push adapter: logs each notification instead of sending it to a device service (FCM/APNs).
class LogPushAdapter {
  getValidPushTypes() {
    return ['android', 'ios'];
  }

  send(body, installations) {
    const data = body.data || {};
    console.log(`push: ${data.alert || JSON.stringify(data)} -> ${installations.length} installations`);
    return Promise.resolve(installations.map(device => ({ device, transmitted: true })));
  }
}

module.exports = LogPushAdapter;
