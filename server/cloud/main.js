// Cloud functions the app calls.

// Today's server date as yyyy-MM-dd (the app parses it with that pattern).
Parse.Cloud.define('getServerDate', () => {
  const d = new Date();
  const pad = n => String(n).padStart(2, '0');
  return `${d.getFullYear()}-${pad(d.getMonth() + 1)}-${pad(d.getDate())}`;
});

// Pushes `data` (the text) to the installations of the user whose objectId is `someKey`.
Parse.Cloud.define('pushAndroid', async request => {
  const { someKey, data } = request.params;
  const where = new Parse.Query(Parse.Installation);
  where.equalTo('user', Parse.User.createWithoutData(someKey));
  await Parse.Push.send({ where, data: { alert: data } }, { useMasterKey: true });
  return 'Push sent';
});
